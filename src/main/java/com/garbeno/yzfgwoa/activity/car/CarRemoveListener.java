/*
 * Callback contract for removing a car entry by its int id.
 */
package com.garbeno.yzfgwoa.activity.car;

public interface CarRemoveListener {
    public void removeCar(int id);
}
