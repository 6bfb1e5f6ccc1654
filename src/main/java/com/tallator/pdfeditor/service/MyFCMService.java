/*
 * Passes each new messaging token and each received message straight to BaseMessagingService
 * unchanged, adding only the fixed app name that getAppName returns.
 */
package com.tallator.pdfeditor.service;

import com.android.library.fcm.BaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFCMService extends BaseMessagingService {

  @Override
  public String getAppName() {
    return "aio_pdf_reader";
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
  }
}
