package com.zenmevo.android.util.qrcode;

import android.app.Activity;

import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.util.PaijURIUtil;

import java.net.URI;

public class QrCodeUtil {
    public static final String TAG = QrCodeUtil.class.getSimpleName();

    /**
     * Returns the text between the last "/" and the last ".json". For example,
     * ".../transactions/abc.json" gives "abc". Returns null when the URL is no API URL or either
     * marker is missing.
     */
    public static String extractTransactionGuid(String url) {
        String guid = null;
        if (PaijURIUtil.isApiUrl(url)) {
            int end = url.lastIndexOf(".json");
            int start = url.lastIndexOf("/");
            if (end != -1 && start != -1 && start <= end) {
                guid = url.substring(start + 1, end);
            }
        }
        return guid;
    }

    public static QrCodeHandler resolveHandler(String qrContent, Activity activity) {
        PaijLog.logVerbose(TAG, "decodedResult: " + qrContent);

        // The device placeholder segment is stripped before parsing, so the path checks below see
        // the URI without it.
        qrContent = qrContent.replace("/devices/[GUID]", "");

        URI uri;
        String path;
        try {
            uri = URI.create(qrContent);
            path = uri.getPath();
            PaijLog.logError(TAG, "path: " + path);
        } catch (IllegalArgumentException ex) {
            PaijLog.logWarning(TAG, "scanned code does not contain a valid URI");
            return new QrCodeHandlerInvalid(qrContent, activity);
        }

        QrCodeHandler handler;
        // API URLs are tested before other allowed URLs, so an address passing both checks is
        // handled as an API code.
        if (PaijURIUtil.isApiUrl(qrContent)) { // api uri
            PaijLog.logError(TAG, "is api uri");
            // Any path with a /transactions/ segment matches. Partner paths must start with /api/v
            // followed by exactly one digit.
            if (path.matches(".*\\/transactions\\/.*")) { // uri addresses a transaction
                handler = new QrCodeHandlerTransaction(qrContent, activity);
            } else if (path.matches("\\/api/v\\d\\/partner\\/.+")) { // uri addresses a partner checkin
                handler = new QrCodeHandlerCheckin(qrContent, activity);
            } else { // unknown resource
                handler = new QrCodeHandlerInvalid(qrContent, activity);
            }

        } else if (PaijURIUtil.isWebUrl(qrContent)) { // web uri
            PaijLog.logError(TAG, "is web uri");
            if (path.startsWith("/r/")) { // uri is resolved as a checkin
                handler = new QrCodeHandlerCheckin(qrContent, activity);
            } else {
                handler = new QrCodeHandlerInvalid(qrContent, activity);
            }
        } else {
            PaijLog.logError(TAG, "no valid uri");
            handler = new QrCodeHandlerInvalid(qrContent, activity);
        }

        return handler;
    }
}
