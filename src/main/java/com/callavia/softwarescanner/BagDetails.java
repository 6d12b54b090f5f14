/*
 * Keeps the bag count and bag weight arrays given at construction, storing and returning the same
 * array references rather than copies.
 */
package com.callavia.softwarescanner;

public class BagDetails
{

    private int bagCounts[];
    private double bagWeights[];

    public BagDetails( String customerName , int bagCounts[] , double bagWeights[] )
    {
        this.bagCounts = bagCounts;
        this.bagWeights = bagWeights;
    }

    public int[] getBagCounts() {
        return bagCounts;
    }

    public double[] getBagWeights() {
        return bagWeights;
    }

}
