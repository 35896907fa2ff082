/*
 * Robolectric shadow whose getInstance returns a controller that does nothing: the settings getter
 * returns null and the client setter ignores its argument.
 */
package com.evnetor.app;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Substituto do aparelho: o Robolectric não tem o ServiceWorkerController.
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

  @Implementation
  protected static ServiceWorkerController getInstance() {
    return new ServiceWorkerController() {
      public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; }
      public void setServiceWorkerClient(ServiceWorkerClient client) {}
    };
  }
}
