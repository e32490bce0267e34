package me.fenvimex.registration;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The fields of a request to the verification service; toString gives them as JSON.
 */
public class RequestParams extends JSONObject implements Serializable {
}
