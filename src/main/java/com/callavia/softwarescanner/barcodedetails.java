/*
 * Mutable record of one barcode's bag type, disposal weight, ward and disposal time, all held as
 * strings with getters and setters.
 */
package com.callavia.softwarescanner;

public class barcodedetails {
    public  String barcode_id;
    public  String bag_type;
    public  String bag_weight_dispose;
    public  String ward_id;
    /**
     * The constructor never sets this and it has no accessor, so it stays null unless assigned
     * directly through the public field.
     */
    public  String barcode_date_time_collection;
    private String  barcode_date_time_dispose;


    /**
     * Argument order is id, bag type, disposal weight, ward id, disposal time; no collection time
     * is taken.
     */
    public barcodedetails(String barcode_id, String  bag_type,String bag_weight_dispose, String ward_id,String barcode_date_time_dispose) {

       this.barcode_id = barcode_id;
       this.bag_type = bag_type;
       this.bag_weight_dispose = bag_weight_dispose;
       this.ward_id = ward_id;
       this.barcode_date_time_dispose = barcode_date_time_dispose;
    }

    public String getBarcode_date_time_dispose() {
        return barcode_date_time_dispose;
    }

    public void setBarcode_date_time_dispose(String barcode_date_time_dispose) {
        this.barcode_date_time_dispose = barcode_date_time_dispose;
    }

    public String getBarcode_id() {
        return barcode_id;
    }

    public void setBarcode_id(String barcode_id) {
        this.barcode_id = barcode_id;
    }

    public String getBag_type() {
        return bag_type;
    }

    public void setBag_type(String bag_type) {
        this.bag_type = bag_type;
    }

    /**
     * The barcode_bag_weight accessors read and write the bag_weight_dispose field.
     */
    public String getBarcode_bag_weight() {
        return bag_weight_dispose;
    }

    public void setBarcode_bag_weight(String barcode_bag_weight) {
        this.bag_weight_dispose = barcode_bag_weight;
    }

    public String getWard_id() {
        return ward_id;
    }

    public void setWard_id(String ward_id) {
        this.ward_id = ward_id;
    }


}
