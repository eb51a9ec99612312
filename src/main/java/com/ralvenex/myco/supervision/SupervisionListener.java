/*
 * Empty interface; the monitor service registers only manifest-named listeners that implement it.
 */
package com.ralvenex.myco.supervision;

public interface SupervisionListener
{
}
