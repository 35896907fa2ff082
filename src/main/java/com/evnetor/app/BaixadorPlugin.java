package com.evnetor.app;

import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Baixa um arquivo para o cache do app, com o último trecho do caminho da URL como nome.
 *
 * Chamada no site:    Capacitor.Plugins.Baixador.baixar({ url })  ->  { caminho }
 */
@CapacitorPlugin(name = "Baixador")
public class BaixadorPlugin extends Plugin {

    @PluginMethod
    public void baixar(PluginCall call) {
        String url = call.getString("url");
        // An empty URL is rejected before any connection opens, so nothing is written to the
        // cache.
        if (url == null || url.isEmpty()) { call.reject("url ausente"); return; }
        // Roda na thread de plugins do Capacitor: pode bloquear.
        try (InputStream in = new URL(url).openStream()) {
            File arquivo = new File(getContext().getCacheDir(), Uri.parse(url).getLastPathSegment());
            // A later download ending in the same path segment overwrites the earlier file.
            Files.copy(in, arquivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The absolute path returned here is what Instalador.instalar takes as caminho.
            call.resolve(new JSObject().put("caminho", arquivo.getAbsolutePath()));
        } catch (Exception e) {
            // Erro HTTP, servidor que não responde ou URL sem nome.
            call.reject("falha ao baixar: " + e.getMessage());
        }
    }
}
