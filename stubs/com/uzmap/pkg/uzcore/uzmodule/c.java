package com.uzmap.pkg.uzcore.uzmodule;

import android.view.View;

import com.uzmap.pkg.uzcore.UZWebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Stand-in for the uzmap engine's module manager of one frame: it makes each module once, by class
 * name, and calls its jsmethod_ methods.
 */
public class c {
    private final View frame;
    private final Map<String, UZModule> modules = new HashMap<String, UZModule>();

    public c(View frame) {
        this.frame = frame;
    }

    /**
     * The page's script settings; modules here run on the calling thread and get no injected
     * script, so nothing reads them.
     */
    public void a(boolean jsThreadEnabled, String inject) {
    }

    public Object a(String className, String methodName, UZModuleContext moduleContext) {
        try {
            UZModule module = modules.get(className);
            if (module == null) {
                module = (UZModule) Class.forName(className).getConstructor(UZWebView.class)
                        .newInstance(new UZWebView(frame.getContext()));
                modules.put(className, module);
            }
            moduleContext.context = frame.getContext();
            return module.getClass().getMethod("jsmethod_" + methodName, UZModuleContext.class)
                    .invoke(module, moduleContext);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + methodName, e);
        }
    }

    /**
     * The module's script method names, as a JSON array.
     */
    public String a(String className) {
        JSONArray names = new JSONArray();
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().startsWith("jsmethod_")) {
                    names.put(method.getName().substring(9));
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(className, e);
        }
        return names.toString();
    }

    /**
     * A new page starts: the modules of the old one are cleaned and dropped.
     */
    public void a() {
        for (UZModule module : modules.values()) {
            module.onClean();
        }
        modules.clear();
    }

    /**
     * The frame is destroyed.
     */
    public void b() {
        a();
    }
}
