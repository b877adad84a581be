// Stand-in for Heytap (OPPO) push (com.heytap.msp, not served): the compatible (older channel)
// variant of the pass-through message service; it behaves as DataMessageCallbackService.
package com.heytap.msp.push.service;

public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
