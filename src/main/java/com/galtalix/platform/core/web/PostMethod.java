package com.galtalix.platform.core.web;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A form POST to one address: its parameters, given either as a body array or as a list.
 */
public class PostMethod {

    private final String url;
    private List<NameValuePair> requestParamList = new ArrayList<NameValuePair>();

    public PostMethod(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** The body pairs are the request's parameters. */
    public void setRequestBody(NameValuePair[] body) {
        requestParamList = new ArrayList<NameValuePair>(Arrays.asList(body));
    }

    public void setRequestParamList(List<NameValuePair> paramList) {
        requestParamList = paramList;
    }

    public List<NameValuePair> getRequestParamList() {
        return requestParamList;
    }
}
