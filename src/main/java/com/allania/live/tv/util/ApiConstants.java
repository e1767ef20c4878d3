package com.allania.live.tv.util;

public class ApiConstants
{
    // an answer of the API that holds this key is an error, with its "status" and "message"
    public static final String ERROR_KEY = "error";
}
