/*
 * Serializable record of a barcode ID, its collection time and a data string, optionally tied to a
 * database handle.
 */
package com.callavia.softwarescanner;

import com.callavia.softwarescanner.database.barcodedb;

import java.io.Serializable;

public class barcode implements Serializable
{
	public String barcodeID; // barcode ID
	public String collectionTime; // collection time
	public String mData;
	/**
	 * Transient, so serialization skips the database handle and it comes back null.
	 */
	public transient barcodedb mdb;
	
	public barcode(barcodedb Db )
	{
		mdb = Db;
	}
	
	public barcode( String Id , String Date)
	{
		barcodeID = Id;
		collectionTime = Date;
	}
	
	public barcode(){
		
	}
	
	public boolean setRegistered()
	{
		return true;
	}
	
	public boolean load( long DataId )
	{
		if( mdb != null ){
			
		}
		if( mData == null || mData.isEmpty() )return false;
		
		
		return true;
	}
}
