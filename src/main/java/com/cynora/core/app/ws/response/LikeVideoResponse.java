/*
 * Declares nothing beyond WsResponse, so only inherited fields are filled.
 */
package com.cynora.core.app.ws.response;

import com.cynora.core.app.ws.WsResponse;

public class LikeVideoResponse extends WsResponse {
}
