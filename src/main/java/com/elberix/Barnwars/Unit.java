/*
 * Plain record of one unit's name, type, health and time units, filled only by its package-private
 * constructor.
 */
package com.elberix.Barnwars;

public class Unit
{
    String    name;
    int       type;
    int       health;
    int       timeunits;

    Unit( String n, int t, int h, int tu ) {
        name    = n;
        type    = t;
        health  = h;
        timeunits = tu;
    }
}
