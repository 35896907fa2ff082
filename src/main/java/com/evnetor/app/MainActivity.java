package com.evnetor.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Tela principal do app.
 *
 * Registra os plugins nativos (Instalador, Baixador e Tela) e repassa
 * à página as áreas reservadas pelas barras do sistema.
 */
public class MainActivity extends BridgeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Plugins must be registered before super.onCreate, which builds the bridge and loads only the
    // plugins known at that moment.
    registerPlugin(InstaladorPlugin.class);
    registerPlugin(BaixadorPlugin.class);
    registerPlugin(TelaPlugin.class);

    super.onCreate(savedInstanceState);

    // Libera autoplay de mídia na webview sem exigir gesto do usuário.
    try { bridge.getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false); }
    catch (Throwable ignore) {}

    // Repassa à página as áreas reservadas pelo sistema Android (barra de
    // status e de navegação) como variáveis CSS, usando o inset do próprio
    // sistema (em dp).
    entregarRecuosDoSistema();
  }

  /**
   * Failures here are swallowed, so the page simply keeps its CSS defaults.
   */
  private void entregarRecuosDoSistema() {
    try {
      final android.webkit.WebView wv = bridge.getWebView();
      androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(wv, (view, insets) -> {
        androidx.core.graphics.Insets b = insets.getInsets(
            androidx.core.view.WindowInsetsCompat.Type.systemBars());
        float d = getResources().getDisplayMetrics().density;
        // Guards the division below; with density 2.0, a 96 px status bar becomes 48px in CSS.
        if (d <= 0f) d = 1f;
        // converte px-físicos -> px-CSS (dp) e joga como variáveis na aba principal.
        final String js = "document.documentElement.style.setProperty('--ins-topo','"
            + Math.round(b.top / d) + "px');document.documentElement.style.setProperty('--ins-baixo','"
            + Math.round(b.bottom / d) + "px');";
        // Posted to the view so the script runs on the UI thread, after the current insets pass.
        view.post(() -> { try { bridge.getWebView().evaluateJavascript(js, null); } catch (Throwable ig) {} });
        // Insets are returned unconsumed so other listeners and children still see them.
        return insets;
      });
      // Forces a first dispatch, since the listener is attached after the view may already have
      // received its insets.
      wv.post(() -> androidx.core.view.ViewCompat.requestApplyInsets(wv));
    } catch (Throwable ignore) {}
  }
}
