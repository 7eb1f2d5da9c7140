/*
 * Spring MVC controller that exposes Shiro-backed login, authorization lookup, user lookup and
 * cache purge endpoints. The login and purge endpoints read a LunaToken from the XML request body
 * through the JAXB marshaller and log in through Security.webServiceLogin. The authz and user
 * endpoints instead read an "Authc" header, and share a helper that checks those credentials
 * belong to a superuser before resolving the requested user. Both collaborators are injected
 * through setters and must be set before any request arrives.
 */
package com.selmevia.security.web;

import com.selmevia.insight.core.domain.User;
import com.selmevia.security.LunaAuthenticationInfo;
import com.selmevia.security.LunaAuthorizationInfo;
import com.selmevia.security.LunaToken;
import com.selmevia.security.server.Security;
import com.selmevia.security.server.realm.WebServiceRealm;

import java.io.StringReader;
import java.util.Collection;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.codec.Base64;
import org.apache.shiro.realm.Realm;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for shiro-based authentication and authorization.
 * <P>
 * A detailed discussion of how shiro works can be found at
 * http://shiro.apache.org/authentication-features.html
 * 
 * For controller authentication and authorization see
 * http://shiro.apache.org/spring.html
 */
@Controller
public class LunaWebServiceController {

  /**
   * logger
   */
  protected final Log logger = LogFactory.getLog(getClass());

  /**
   * Turns request bodies into LunaToken objects; authc and clearAuthzCache use it without a null
   * check, so it must be injected first.
   */
  private Jaxb2Marshaller jaxb2Marshaller = null;

  /**
   * Performs the logins and the user and authorization lookups for every endpoint.
   */
  private Security security;

  public void setJaxb2Marshaller(Jaxb2Marshaller marshaller) {
    this.jaxb2Marshaller = marshaller;
  }

  public void setSecurity(Security sc) {
    this.security = sc;
  }

  @RequestMapping(value = "/service/authc", method = RequestMethod.POST)
  public @ResponseBody
  LunaAuthenticationInfo authc(@RequestBody String body) {

    Source source = new StreamSource(new StringReader(body));

    LunaToken lunaToken = null;
    try {
      lunaToken = (LunaToken) jaxb2Marshaller.unmarshal(source);
    } catch (Exception e) {
      e.printStackTrace();
      // Any exception from unmarshalling or from the cast to LunaToken yields an empty info object
      // rather than an error status.
      return new LunaAuthenticationInfo();
    }

    // The result is returned as is, whether or not the login succeeded.
    LunaAuthenticationInfo authcInfo = security.webServiceLogin(lunaToken.getIpAddress(),
        lunaToken.getUsername(), lunaToken.getPassword());
    logger.info("authc(..): username = " + lunaToken.getUsername());

    return authcInfo;

  }

  @RequestMapping(value = "/service/authz/{user}", method = RequestMethod.GET,
          headers = "Accept=application/xml, application/json")
  public @ResponseBody
  LunaAuthorizationInfo authz(@RequestHeader("Authc") String authcStr, @PathVariable String user) {

    // Stays empty when the superuser check fails or the resolved info carries no User.
    LunaAuthorizationInfo lunaAuthorizationInfo = new LunaAuthorizationInfo();

    LunaAuthenticationInfo userAuthcInfo = this.getLunaAuthenticationInfoBySuperUser(authcStr,
        user);

    // failed super-user authentication yields an empty authorization info
    if (userAuthcInfo == null) {
      return lunaAuthorizationInfo;
    }

    User userForAuthz = userAuthcInfo.getUser();

    // Roles and permissions are fetched by the resolved user's username and credentials id, not by
    // the raw path variable.
    if (userForAuthz != null) {
      lunaAuthorizationInfo = this.security.webServiceLunaAuthorizationInfo(
          userForAuthz.getUsername(), userForAuthz.getCredentialsId());
    }

    return lunaAuthorizationInfo;
  }

  @RequestMapping(value = "/service/{user}", method = RequestMethod.GET,
          headers = "Accept=application/xml, application/json")
  public @ResponseBody
  User user(@RequestHeader("Authc") String authcStr, @PathVariable String user) {

    // A null helper result (bad header, missing user or failed superuser check) produces a null
    // response body.
    LunaAuthenticationInfo info = this.getLunaAuthenticationInfoBySuperUser(authcStr, user);

    if (info == null) {
      return null;
    }

    return info.getUser();
  }

  protected LunaAuthenticationInfo getLunaAuthenticationInfoBySuperUser(String authcStr,
      String user) {

    logger.debug("authz(..): username = " + user);

    String authUser = null;
    String authPassword = null;
    if (authcStr != null) {
      // The header holds Base64 of "name:password". For example, a header decoding to "admin:a:b"
      // splits with limit 2 into "admin" and "a:b", so colons inside the password survive. With no
      // colon there is only one element, and both values stay null.
      authcStr = Base64.decodeToString(authcStr);
      String[] authArrays = authcStr.split(":", 2);
      if ((authArrays != null) && (authArrays.length > 1)) {
        authUser = authArrays[0];
        authPassword = authArrays[1];
      }
    }

    // The user is checked only after the header has been decoded.
    if (user == null) {
      logger.error("authz(..): user is not specified.");
      return null;
    }

    if ((authUser == null) || (authPassword == null)) {
      logger.error("authz(..): authUser and authPassword are not specified.");
      return null;
    }

    // check super-user authentication
    LunaAuthenticationInfo authcInfo = this.security.webServiceLogin(null, authUser, authPassword);
    // The role is tested on the current thread's Shiro subject rather than on authcInfo, so this
    // check relies on the login just made being bound to that subject.
    if (!authcInfo.isAuthenticated() || !SecurityUtils.getSubject().hasRole("superuser")) {
      logger.error("authz(..): authUser super-user authentication failed for user = " + authUser);
      return null;
    }

    // No IP address or password is passed for the target user; only the superuser's credentials
    // are verified.
    LunaAuthenticationInfo userAuthcInfo = this.security.webServiceLunaAuthenticationInfo(null,
        user);

    return userAuthcInfo;
  }

  @RequestMapping(value = "/service/cache/authz/purge", method = RequestMethod.POST,
          headers = "Accept=application/xml, application/json")
  public @ResponseBody
  LunaAuthenticationInfo clearAuthzCache(@RequestBody String body) {
    Source source = new StreamSource(new StringReader(body));

    LunaToken lunaToken = null;
    try {
      lunaToken = (LunaToken) jaxb2Marshaller.unmarshal(source);
    } catch (Exception e) {
      e.printStackTrace();
      return new LunaAuthenticationInfo();
    }

    LunaAuthenticationInfo authcInfo = security.webServiceLogin(lunaToken.getIpAddress(),
        lunaToken.getUsername(), lunaToken.getPassword());

    // Authentication status is read from the thread's subject, not from the returned authcInfo.
    Subject subject = SecurityUtils.getSubject();

    logger.debug("username = " + subject.getPrincipal() + ", authenticated = "
        + subject.isAuthenticated());

    if (subject.isAuthenticated()) {
      // The cast assumes that the configured security manager is a DefaultWebSecurityManager.
      DefaultWebSecurityManager manager = (DefaultWebSecurityManager) SecurityUtils
          .getSecurityManager();

      Collection<Realm> realms = manager.getRealms();
      for (Realm r : realms) {
        // Only WebServiceRealm caches are cleared; other realms keep their cached authorization
        // data.
        if (r instanceof WebServiceRealm) {
          ((WebServiceRealm) r).clearAllCachedAuthorizationInfo();
        }
      }
    }

    // The login result is returned whether or not the purge ran.
    return authcInfo;
  }

}
