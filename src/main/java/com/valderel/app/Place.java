/*
 * Plain holder for a place's display fields, reference and map coordinates.
 */
package com.valderel.app;

public class Place {

    public String icon;
    public String name;
    public String formatted_phone_number;
    public String formatted_address;
    public String reference;
    public double lat;
    public double lng;

}
