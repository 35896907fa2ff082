/*
 * Switches the activity window between immersive fullscreen and normal display from a call made by
 * the web page, and toggles keep-screen-on with it. The window work is posted to the UI thread
 * while the call resolves at once, so errors there are silently dropped.
 */
package com.evnetor.app;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Tela cheia imersiva: esconde as barras de status e de navegação
 * (arrastar de leve mostra passageiramente) e mantém a tela ligada;
 * ao desligar, devolve as barras e libera a tela.
 *
 * Chamada no site:    Capacitor.Plugins.Tela.imersivo({ ligar: true | false })
 *
 * Usa WindowInsetsController (API 30+) com fallback
 * SYSTEM_UI_FLAG_* nas versões anteriores.
 */
@CapacitorPlugin(name = "Tela")
public class TelaPlugin extends Plugin {

    @PluginMethod
    public void imersivo(PluginCall call) {
        // An absent "ligar" counts as true, and comparing with Boolean.TRUE avoids unboxing a
        // null.
        boolean ligar = Boolean.TRUE.equals(call.getBoolean("ligar", true));
        Activity a = getActivity();
        // With no activity there is no window to change, so the call just resolves.
        if (a == null) { call.resolve(); return; }
        // Window and inset changes are posted to the UI thread, since the plugin call may arrive
        // on another thread.
        a.runOnUiThread(() -> {
            try {
                Window w = a.getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowInsetsController c = w.getInsetsController();
                    if (c != null) {
                        if (ligar) {
                            // With this behavior an edge swipe shows the bars only temporarily,
                            // instead of leaving immersive mode.
                            c.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                            c.hide(WindowInsets.Type.systemBars());
                        } else {
                            c.show(WindowInsets.Type.systemBars());
                        }
                    }
                } else {
                    // API < 30: SYSTEM_UI_FLAG_FULLSCREEN etc
                    if (ligar) {
                        // IMMERSIVE_STICKY gives the same temporary bars on swipe, and the LAYOUT
                        // flags keep the content from shifting when bars appear.
                        w.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        );
                    } else {
                        // Setting only LAYOUT_STABLE clears the hide and immersive flags, which
                        // brings the bars back.
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }
                }
                if (ligar) w.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else w.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Throwable ignored) {}
        });
        // Resolves before the posted work runs, so the caller learns nothing of its outcome.
        call.resolve();
    }
}
