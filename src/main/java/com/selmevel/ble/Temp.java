/*
 * Lazily created shared holder that carries a UZModuleContext from
 * BleController.jsmethod_requestBlePermission to AuthActivity, which answers through it; it also
 * holds a UZModule set through setUzModule. getInstance creates the instance on first call without
 * locking.
 */
package com.selmevel.ble;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class Temp {
    public static Temp instance;
    public UZModuleContext context;
    public UZModule uzModule;

    public Temp(){

    }
    public UZModule getUzModule() {
        return uzModule;
    }

    public void setUzModule(UZModule uzModule) {
        this.uzModule = uzModule;
    }

    public static Temp getInstance() {
        if(instance==null){
            instance = new Temp();
        }
        return instance;
    }

    public UZModuleContext getContext() {
        return context;
    }

    public void setContext(UZModuleContext context) {
        this.context = context;
    }
}
