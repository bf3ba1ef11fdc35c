/*
 * Issues and reads signed access tokens whose subject is a user id. Both directions sign with
 * HS256 using the UTF-8 bytes of the jwt.secret setting, read afresh on every call. A token
 * therefore only verifies while that setting is unchanged.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.config.JConfig;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelmodel.model.JServiceLocator;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Tokens de acesso (JWT assinado com o segredo das configuracoes) com o id do usuario.
 */
public class JWTService {

    private static byte[] secret() {
        return JConfig.getInstance().get("jwt.secret").getBytes(StandardCharsets.UTF_8);
    }

    public String encodeUser(JUser user, Date expiration) {
        return Jwts.builder()
                .setSubject(String.valueOf(user.getId()))
                .setIssuedAt(new Date())
                .setExpiration(expiration)
                .signWith(SignatureAlgorithm.HS256, secret())
                .compact();
    }

    /**
     * @return o usuario do token, ou null quando ele nao existe mais.
     * @throws io.jsonwebtoken.ExpiredJwtException token vencido
     * @throws io.jsonwebtoken.MalformedJwtException texto que nao e um JWT
     * @throws io.jsonwebtoken.SignatureException assinatura diferente
     */
    public JUser decodeToken(String token) throws Exception {
        Claims claims = Jwts.parser().setSigningKey(secret()).parseClaimsJws(token).getBody();
        // The subject holds the id as decimal text written by encodeUser. The parser has already
        // checked signature and expiry before this line runs.
        return JServiceLocator.getUserService().readById(Long.parseLong(claims.getSubject()));
    }
}
