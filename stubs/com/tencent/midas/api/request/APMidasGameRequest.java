package com.tencent.midas.api.request;

/**
 * Stand-in for the Midas pay SDK's game currency request.
 */
public class APMidasGameRequest extends APMidasBaseRequest {
}
