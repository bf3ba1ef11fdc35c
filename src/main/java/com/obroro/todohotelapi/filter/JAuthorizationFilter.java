/*
 * Request filter that requires a JWT in the x-access-token header for every resource method not
 * annotated @PermitAll. The token is decoded by the service locator's JWT service. On success, the
 * user and the raw x-access-device header value are stored as request properties for resources to
 * read, and an access-log entry is written. Each failure aborts the request with a 401 JSON body
 * whose message depends on the cause: empty token, expired, malformed, bad signature, or no user
 * found.
 */
package com.obroro.todohotelapi.filter;

import com.obroro.todohotelapi.util.JRequestUtils;
import com.obroro.todohotelcommons.model.JApiAccessLog;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.util.JStringUtils;
import com.obroro.todohotelmodel.model.JServiceLocator;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureException;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.annotation.security.PermitAll;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;
import org.json.JSONObject;

@Provider
public class JAuthorizationFilter implements ContainerRequestFilter {
    
    /**
     * Property key for the decoded user; the catch-all branch also reads it to decide whether the
     * request must still be rejected.
     */
    public static final String REQUEST_USER_KEY = "request-user";
    public static final String REQUEST_DEVICE_IMEI = "request-device-imei";
    /**
     * All rejections built from a clone of this base are JSON bodies with status 401 UNAUTHORIZED.
     * The base itself is never changed, so concurrent rejections do not share a builder.
     */
    private static final Response.ResponseBuilder baseResponse = Response.status(Response.Status.UNAUTHORIZED).type(MediaType.APPLICATION_JSON);
    private final Logger log = Logger.getLogger(JAuthorizationFilter.class);
    
    @Context
    private ResourceInfo resourceInfo;
    
    @Override
    public void filter(ContainerRequestContext request) throws IOException {
        Method method = resourceInfo.getResourceMethod();
        
        //bypass authorization for PermitAll methods
        if (method.isAnnotationPresent(PermitAll.class))
            return;
        
        String token = request.getHeaderString("x-access-token");
        // The device header is not validated; whatever arrives, possibly null, is stored and
        // logged.
        String imei = request.getHeaderString("x-access-device");
        
        // An empty token is rejected before the JWT service is called.
        if (JStringUtils.isEmpty(token)) {
            log.warn("Token vazio.");
            request.abortWith(getEmptyTokenResponse());
        } else {
            try {
                JUser user = JServiceLocator.getJWTService().decodeToken(token);
                
                // A token that decodes without error but yields no user is answered like an
                // unknown user, not like a bad token.
                if (user == null) {
                    request.abortWith(getInvalidUserResponse());
                } else {
                    // The user is stored before the access log is written, so if logging throws,
                    // the catch-all sees the property and lets the request through instead of
                    // rejecting an authenticated user.
                    request.setProperty(REQUEST_USER_KEY, user);
                    request.setProperty(REQUEST_DEVICE_IMEI, imei);
                    JApiAccessLog accessLog = new JApiAccessLog(user, JRequestUtils.getUrl(request), imei);
                    JServiceLocator.getAccessLogService().log(accessLog);
                }
            } catch (ExpiredJwtException e) {
                log.warn("Token expirado");
                request.abortWith(getExpiredTokenResponse());
            } catch (MalformedJwtException e) {
                log.warn("token malformado");
                request.abortWith(getMalformedTokenMessage());
            } catch (SignatureException e) {
                log.warn("assinatura do token invalida");
                request.abortWith(getInvalidSignatureResponse());
            } catch (Exception ex) {
                ex.printStackTrace();
                // Only rejects when the failure came before the user was stored; any other error,
                // such as one from building or writing the access log, leaves the request
                // authorized.
                if (request.getProperty(REQUEST_USER_KEY) == null)
                    request.abortWith(getInvalidUserResponse());
            }
        }
    }
    
    /**
     * Each response method builds a fresh {"message": ...} JSON string and attaches it to a clone
     * of baseResponse.
     */
    private Response getEmptyTokenResponse() {
        String EMPTY_TOKEN_MESSAGE = new JSONObject()
                .put("message", "Token vazio.")
                .toString();
        
        return baseResponse.clone().entity(EMPTY_TOKEN_MESSAGE).build();
    }
    
    private Response getExpiredTokenResponse() {
        String EXPIRED_TOKEN_MESSAGE = new JSONObject()
                .put("message", "Token expirado, faça login novamente e obtenha um novo token de acesso.")
                .toString();
        
        return baseResponse.clone().entity(EXPIRED_TOKEN_MESSAGE).build();
    }
    
    private Response getMalformedTokenMessage() {
        String MALFORMED_TOKEN_MESSAGE = new JSONObject()
                .put("message", "Token enviado nao é valido, tenha certeza de que é um JWT.")
                .toString();
        
        return baseResponse.clone().entity(MALFORMED_TOKEN_MESSAGE).build();
    }
    
    private Response getInvalidSignatureResponse() {
        String INVALID_SIGNATURE_MESSAGE = new JSONObject()
                .put("message", "Assinatura do token difere da assinatura do criada pelo To.Do. Você obteve esse token pelo ToDo Hotel?")
                .toString();
        
        return baseResponse.clone().entity(INVALID_SIGNATURE_MESSAGE).build();
    }
    
    /**
     * Used both when decodeToken returns null and when an unexpected exception occurs before a
     * user is stored.
     */
    private Response getInvalidUserResponse() {
        String INVALID_USER_MESSAGE = new JSONObject()
                .put("message", "Nao foi encontrado nenhum usuario para esse token.")
                .toString();
        
        return baseResponse.clone().entity(INVALID_USER_MESSAGE).build();
    }
}
