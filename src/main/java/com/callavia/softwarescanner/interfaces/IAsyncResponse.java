package com.callavia.softwarescanner.interfaces;

import org.json.JSONObject;

/**
 * Interface for defining a method which the Async
 * task will call once finished. Works like a callback
 */
public interface IAsyncResponse{
    void processFinish(JSONObject output);
}
