/*
 * Carries the settings for one REST call as four plain fields with getters and setters. Nothing is
 * checked or built here, and a field stays null or 0 until its setter is called.
 */
package au.com.quasavel.OnTapPassenger.request;

import com.loopj.android.http.RequestParams;

/**
 * Base of OnTapRequest: the action code, URL, HTTP method and params of one call.
 */
public class Request implements OnTapRestClientInterface {

    private int action;
    private String url;
    private HttpMethod method;
    /**
     * Null until setRequestParams is called, so a caller that reads the params must allow for a
     * request that has none.
     */
    private RequestParams requestParams;

    public void setAction(int action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod method) {
        this.method = method;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }
}
