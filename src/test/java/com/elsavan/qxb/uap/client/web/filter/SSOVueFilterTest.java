/*
 * Tests SSOVueFilter against a local HTTP server that answers /validate with 200 only for the
 * query ticket=good and always sends a userName of alice. Each check drives doFilter through
 * answer(), which expects a JSON body with code 6666 and returns its content field, the URL the
 * filter sends back. The hash and ticket travel as request headers. One filter and one request are
 * shared within a test, so a session set by one call is seen by the next.
 */
package com.elsavan.qxb.uap.client.web.filter;

import static org.junit.Assert.assertEquals;

import com.elsavan.qxb.uap.client.constants.SSOConstants;
import com.elsavan.qxb.uap.client.entity.SSOUser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SSOVueFilterTest {

    private final SSOVueFilter filter = new SSOVueFilter();

    private final MockHttpServletRequest request = new MockHttpServletRequest();

    @Before
    public void setUp() throws Exception {
        // Checks the value loaded from properties before the field is pointed at the local server.
        assertEquals("http://localhost:8081", filter.ssoUrl);
        // Port 0 lets the system pick a free port, read back through getAddress when ssoUrl is
        // set.
        HttpServer sso = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sso.createContext("/validate", ex -> {
            // A body is written even with 404, but the filter does not read it then.
            ex.sendResponseHeaders("ticket=good".equals(ex.getRequestURI().getQuery()) ? 200 : 404, 0);
            ex.getResponseBody().write("{\"userName\":\"alice\"}".getBytes());
            ex.close();
        });
        sso.start();
        filter.ssoUrl = "http://127.0.0.1:" + sso.getAddress().getPort();
        request.addHeader("hash", "#/home");
    }

    @Test
    public void noTicketGetsLogin() throws Exception {
        // The expected service value carries the query string in an ssoQuery parameter; the same
        // value is expected with no ticket header and with an empty one.
        String login = filter.ssoUrl + "/login?service=%23%2Fhome%3FssoQuery%3DYT1%252B";
        request.setQueryString("a=~");
        assertEquals(login, answer());
        // An empty ticket skips validation just as a missing one does.
        request.addHeader("ticket", "");
        assertEquals(login, answer());
    }

    @Test
    public void refusedTicketGetsLogin() throws Exception {
        request.addHeader("ticket", "used");
        // With no query string set, the service value is only the encoded hash.
        assertEquals(filter.ssoUrl + "/login?service=%23%2Fhome", answer());
    }

    @Test
    public void goodTicketKeepsUser() throws Exception {
        request.addHeader("ticket", "good");
        assertEquals("#/home", answer());
        assertEquals("alice", ((SSOUser) request.getSession().getAttribute(SSOConstants.SSO_USER)).getUserName());
        MockFilterChain chain = new MockFilterChain();
        // This second call finds the session user and hands the same request on to the chain.
        filter.doFilter(request, new MockHttpServletResponse(), chain);
        assertEquals(request, chain.getRequest());
    }

    private String answer() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(request, response, new MockFilterChain());
        JsonNode json = new ObjectMapper().readTree(response.getContentAsString());
        assertEquals(6666, json.get("code").asInt());
        return json.get("content").asText();
    }
}
