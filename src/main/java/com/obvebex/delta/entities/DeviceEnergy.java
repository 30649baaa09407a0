/*
 * Holds one energy reading as public strings plus a fault flag, which the second constructor sets.
 */
package com.obvebex.delta.entities;

public class DeviceEnergy {

    public String uuid;
    public String unit;
    public String timeStamp;
    public String value;
    public boolean isFault;

    public DeviceEnergy(){
    }

    public DeviceEnergy(boolean isFaultRequest){
        isFault = isFaultRequest;
    }

}
