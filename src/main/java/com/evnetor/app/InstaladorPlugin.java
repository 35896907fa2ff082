/*
 * Hands a file path, such as the caminho that Baixador resolves, to the system package installer.
 * It wraps the file in a FileProvider content URI and starts an ACTION_VIEW intent with the APK
 * MIME type. The call resolves once the activity is started, not when installation finishes.
 */
package com.evnetor.app;

import android.content.Intent;

import androidx.core.content.FileProvider;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;

/**
 * Abre o instalador do sistema para o APK que o Baixador trouxe.
 *
 * Chamada no site:    Capacitor.Plugins.Instalador.instalar({ caminho })
 */
@CapacitorPlugin(name = "Instalador")
public class InstaladorPlugin extends Plugin {

    @PluginMethod
    public void instalar(PluginCall call) {
        String caminho = call.getString("caminho");
        // A null path, a directory or a missing file is rejected before any intent is built.
        if (caminho == null || !new File(caminho).isFile()) { call.reject("arquivo não encontrado"); return; }
        // FileProvider.getUriForFile throws unless a provider with exactly this authority is
        // configured.
        String autoridade = getContext().getPackageName() + ".fileprovider";
        // The read-grant flag lets the installer open the content URI.
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW)
            .setDataAndType(FileProvider.getUriForFile(getContext(), autoridade, new File(caminho)),
                "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        // Resolves with no data.
        call.resolve();
    }
}
