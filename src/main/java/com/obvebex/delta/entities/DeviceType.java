/*
 * Enumerates electricity, gas and water as the three device kinds.
 */
package com.obvebex.delta.entities;

public enum DeviceType {
    ELECTRICITY, GAS, WATER;

}
