/*
 * Answers a front end's unauthenticated request with a JSON body instead of an HTTP redirect, so
 * the client script navigates itself. URLs are built from the "hash" header. The original query
 * travels Base64-packed in an ssoQuery parameter and is unpacked by getSSOReturnUrl.
 */
package com.elsavan.qxb.uap.client.web.filter;

import com.elsavan.qxb.uap.client.constants.SSOConstants;
import com.elsavan.qxb.uap.client.entity.SSOUser;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Base64Utils;

public class SSOVueFilter extends SSOFilter {

    @Override
    protected void redirectSSOServiceUrl(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The login link carries the URL-encoded service URL, and code 6666 with result false
        // marks the reply as a login prompt.
        response.getWriter().print(getNoLoginResponse(String.format("%s/login?service=%s", ssoUrl, URLEncoder.encode(getSSOServiceUrl(request), "UTF-8"))));
    }

    @Override
    protected void redirectClientServiceUrl(SSOUser user, HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.getWriter().print(getNoLoginResponse(getSSOReturnUrl(request)));
    }


    @Override
    protected String getSSOServiceUrl(HttpServletRequest request) throws IOException {
        String url;
        // There are three cases: no query keeps the bare hash, a query holding a ticket forwards
        // only an existing ssoQuery, and any other query is packed whole.
        if (null == request.getQueryString()) {
            url = request.getHeader("hash");
        }
        else if(request.getQueryString().contains("ticket")){
            if(StringUtils.isNotEmpty(request.getParameter("ssoQuery"))){
                // The ssoQuery value is already Base64, so it is only URL-encoded again for the
                // next trip.
                url = String.format("%s?%s=%s", request.getHeader("hash"),"ssoQuery", URLEncoder.encode(request.getParameter("ssoQuery"), "UTF-8"));
            }else{
                url = request.getHeader("hash");
            }

        }else{
            //参数保留
            url = String.format("%s?%s=%s", request.getHeader("hash"), "ssoQuery", URLEncoder.encode(Base64Utils.encodeToString(request.getQueryString().getBytes()), "UTF-8"));
        }
        // A non-blank clientUrl replaces anything derived from the request. With no hash header
        // and no query, the result is empty.
        return StringUtils.isBlank(clientUrl) ? StringUtils.trimToEmpty(url) : StringUtils.trimToEmpty(clientUrl);
    }

    @Override
    protected String getSSOReturnUrl(HttpServletRequest request) {
        String url;
        if (null == request.getQueryString() || StringUtils.isEmpty(request.getParameter("ssoQuery"))) {
            url = request.getHeader("hash");
        }
        else{
            // Reverses the packing: with hash /home and ssoQuery YT0xJmI9Mg== the result is
            // /home?a=1&b=2.
            url = request.getHeader("hash") + "?" + new String(Base64Utils.decodeFromString(request.getParameter("ssoQuery")));
        }
        return StringUtils.isBlank(clientUrl) ? StringUtils.trimToEmpty(url) : StringUtils.trimToEmpty(clientUrl);
    }

    @Override
    protected String getTicket(HttpServletRequest request) {

        return request.getHeader("ticket");
    }

    protected String getNoLoginResponse(String content) {
        return getResponse(SSOConstants.SC_LOGIN_6666, false, null, content);
    }

    /**
     * Message and content are trimmed, so null becomes empty, and then JSON-escaped. Code, result
     * and the millisecond timestamp go in unquoted.
     */
    protected String getResponse(int code, boolean result, String message, String content) {
        return new StringBuilder()
                .append("{\"code\":").append(code)
                .append(",\"timestamp\":").append(System.currentTimeMillis())
                .append(",\"result\":").append(result)
                .append(",\"message\":\"").append(StringEscapeUtils.escapeJson(StringUtils.trimToEmpty(message))).append('"')
                .append(",\"content\":\"").append(StringEscapeUtils.escapeJson(StringUtils.trimToEmpty(content))).append('"')
                .append('}')
                .toString();
    }

}
