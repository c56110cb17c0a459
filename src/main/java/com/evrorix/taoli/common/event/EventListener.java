/*
 * Receives EventBus events by name, such as "qupu_pdf_download_progress_event", together with the
 * posted Bundle.
 */
package com.evrorix.taoli.common.event;

import android.os.Bundle;

public interface EventListener {
    void handleEvent(String name, Bundle bundle);
}
