/*
 * Holds one bag-category row of the common-area screen: a map from scanned barcode to weight, plus
 * the count and weight EditTexts it shows them in. addBarcode fills the map from "code:weight"
 * tokens, showCount writes totals to the fields, and updateData reads typed values back into
 * bag_count and bag_weight.
 */
package com.callavia.softwarescanner.ui;

import android.widget.EditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class Bags implements Serializable {

    private int bag_count = 0;
    private double bag_weight = 0;
    private int category_id = 0;
    /**
     * Keyed by barcode, so scanning the same barcode again replaces its weight instead of adding a
     * second bag.
     */
    private HashMap<String, Double> bag_details = new HashMap<String, Double>();
    private EditText data_count = null, data_weight = null;
    private JSONArray barcodes;

    public Bags(){}
    Bags(EditText count, EditText weight, int category_id) {
        data_count = count;
        data_weight = weight;
        this.category_id = category_id;
    }

    public void addBarcode(String barcode) {
        // For example, "312345:4.5" stores key "312345" with weight 4.5. A token without ':' or
        // with a non-numeric weight throws to the caller.
        String[] tokens_unclean = barcode.split(":");
        bag_details.put(tokens_unclean[0], Double.parseDouble(tokens_unclean[1]));
    }
    /**
     * Returns a fresh copy of the keys on each call.
     */
    public ArrayList<String> getBag_details() {
        return new ArrayList<String>(bag_details.keySet());
    }

    public HashMap<String,Double> getHashMapOfBagDetails(){
        return bag_details;
    }
    public HashMap<String,Double> setHashMapOfBagDetails(HashMap<String,Double> bags){
        bag_details = bags;
        return bag_details;
    }
    void updateData() {
        try {
            // A blank or non-numeric field counts as 0.
            bag_count = Integer.parseInt(data_count.getText().toString());
        } catch (Exception e) {
            bag_count = 0;
        }

        try {
            bag_weight = Double.parseDouble(data_weight.getText().toString());
        } catch (Exception e) {
            bag_weight = 0;
        }
    }
    void showCount() {
        // Scanned totals replace count and weight only when the row has barcodes; otherwise the
        // values read by updateData are written back unchanged.
        if (bag_details.size() > 0) {
            bag_weight = 0;
            barcodes = new JSONArray();
            for (Map.Entry<String, Double> entry : bag_details.entrySet()) {
                bag_weight += entry.getValue();
                barcodes.put(entry.getKey());
            }
            bag_count = bag_details.size();
        }
//        For display in the Common Area activity
        data_count.setText(Integer.toString(bag_count));
        // The weight view may be null, for example when the row was built with the no-argument
        // constructor.
        if (data_weight != null) {
            data_weight.setText(Double.toString(bag_weight));
        }

    }


}
