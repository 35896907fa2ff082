/*
 * Robolectric tests that boot MainActivity with a fake WebView package, then call plugins through
 * the androidBridge interface the same way the page does. The chama helper sends a message with a
 * fresh callbackId, runs the background loopers and then the main looper, and returns the
 * JavaScript reply for that callbackId. The tests cover plugin registration and the inset CSS
 * variables, the Tela keep-screen-on flag, Baixador against a local HttpServer, and the intent
 * that Instalador starts. The app and web fields are rebuilt before each test.
 */
package com.evnetor.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.getcapacitor.MessageHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private MainActivity app;
  private WebView web;
  /**
   * Pre-incremented in chama, so the first message carries callbackId 1 and each later call gets a
   * new one.
   */
  private int id;

  @Before
  public void inicia() {
    // WebView do aparelho, que falta no Robolectric.
    PackageInfo webview = new PackageInfo();
    webview.packageName = "com.android.webview";
    webview.versionName = "120.0.0";
    ShadowWebView.setCurrentWebViewPackage(webview);
    // setup() drives the activity through create, start and resume, so the bridge and WebView
    // exist afterwards.
    app = Robolectric.buildActivity(MainActivity.class).setup().get();
    web = app.getBridge().getWebView();
  }

  /**
   * Substrings of the bridge's JSON reply that tell a resolved call from a rejected one.
   */
  private static final String OK = "\"success\":true", FALHA = "\"success\":false";

  // Chama o plugin como a página chama e devolve a resposta.
  private String chama(String plugin, String metodo, String opcoes) {
    ((MessageHandler) shadowOf(web).getJavascriptInterface("androidBridge")).postMessage(
        "{\"type\":\"message\",\"callbackId\":\"" + ++id + "\",\"pluginId\":\"" + plugin + "\",\"methodName\":\""
            + metodo + "\",\"options\":" + opcoes + "}");
    // Idling every non-main looper lets the plugin method run on its background thread before the
    // main-thread reply is awaited.
    for (Looper l : ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper()) shadowOf(l).idle();
    // Para na resposta, antes que uma passada de recuos a sobrescreva.
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    String js = "";
    // Stops when the reply for this id appears or the main queue empties; in the second case the
    // last script is returned anyway.
    while (!js.contains("\"callbackId\":\"" + id + "\"") && !main.isIdle()) {
      main.runOneTask();
      js = String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }
    return js;
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void iniciaComPluginsPaginaERecuos() {
    for (String p : new String[] {"Instalador", "Baixador", "Tela"}) assertNotNull(app.getBridge().getPlugin(p));
    assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://localhost"));
    assertFalse(web.getSettings().getMediaPlaybackRequiresUserGesture());

    // Applies a 96 px top bar and a 48 px bottom bar.
    ViewCompat.dispatchApplyWindowInsets(web, new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 96, 0, 48)).build());
    shadowOf(Looper.getMainLooper()).idle();
    String js = shadowOf(web).getLastEvaluatedJavascript();
    // At xhdpi the density is 2, so 96 px becomes 48px and 48 px becomes 24px in the CSS
    // variables.
    assertTrue(js, js.contains("'--ins-topo','48px'") && js.contains("'--ins-baixo','24px'"));
  }

  @Test
  public void telaImersivoLigaEDesligaATelaLigada() {
    assertTrue(chama("Tela", "imersivo", "{\"ligar\":true}").contains(OK));
    assertTrue(telaLigada());
    chama("Tela", "imersivo", "{\"ligar\":false}");
    assertFalse(telaLigada());
    // With no ligar option the test expects the flag to be on again, so the option is treated as
    // true when absent.
    chama("Tela", "imersivo", "{}");
    assertTrue(telaLigada());
  }

  private boolean telaLigada() {
    return (app.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
  }

  @Test
  public void baixadorGravaNoCacheOuRejeita() throws Exception {
    byte[] dados = {1, 2, 3, 4, 5};
    // Port 0 lets the system pick a free port, which is read back below to build the URL.
    HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Only /app.apk is served, so the HttpServer answers 404 for /falta.apk.
    servidor.createContext("/app.apk", t -> { t.sendResponseHeaders(200, 5); t.getResponseBody().write(dados); t.close(); });
    servidor.start();
    String url = "{\"url\":\"http://127.0.0.1:" + servidor.getAddress().getPort();
    String js = chama("Baixador", "baixar", url + "/app.apk\"}");
    File arquivo = new File(app.getCacheDir(), "app.apk");
    // The JSON reply escapes each slash as \/, so the path is compared in that form.
    assertTrue(js, js.contains(OK) && js.contains(arquivo.getPath().replace("/", "\\/")));
    assertArrayEquals(dados, Files.readAllBytes(arquivo.toPath()));
    // Erro HTTP (404) e url vazia: rejeita sem gravar nada.
    assertTrue(chama("Baixador", "baixar", url + "/falta.apk\"}").contains(FALHA));
    assertTrue(chama("Baixador", "baixar", "{\"url\":\"\"}").contains(FALHA));
    // The cache holds only app.apk, which shows that the rejected calls wrote nothing.
    assertArrayEquals(new String[] {"app.apk"}, app.getCacheDir().list());
    servidor.stop(0);
  }

  @Test
  public void instaladorAbreOInstaladorDoSistema() throws Exception {
    File apk = new File(app.getCacheDir(), "app.apk");
    apk.createNewFile();
    assertTrue(chama("Instalador", "instalar", "{\"caminho\":\"" + apk + "\"}").contains(OK));
    Intent i = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, i.getAction());
    // The authority is the package name plus .fileprovider, as InstaladorPlugin builds it.
    assertTrue(i.getData().toString().startsWith("content://com.evnetor.app.fileprovider/"));
    assertEquals("application/vnd.android.package-archive", i.getType());
    assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

    // A path with a suffix added points to no file and must be rejected.
    assertTrue(chama("Instalador", "instalar", "{\"caminho\":\"" + apk + ".nada\"}").contains(FALHA));
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
