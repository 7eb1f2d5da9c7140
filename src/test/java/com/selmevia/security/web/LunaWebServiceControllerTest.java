/*
 * Drives the controller end to end over MockMvc against an in-memory H2 database, sending XML
 * login tokens or Base64 Authc headers. The per-class lifecycle lets the non-static @BeforeAll
 * seed rows once through the injected JdbcTemplate, and every test shares those rows, including
 * the permission the cache test changes.
 */
package com.selmevia.security.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import org.apache.shiro.codec.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The four jobs of the controller, through the service's own wiring.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:test")
@AutoConfigureMockMvc
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LunaWebServiceControllerTest {

  @Autowired
  MockMvc mvc;

  @Autowired
  JdbcTemplate jdbc;

  @BeforeAll
  void accounts() {
    // Bob is inserted second; the user test expects his credentials id to be 2.
    jdbc.update("insert into users (username, password) values (?, ?), (?, ?)",
        "alice", "secret", "bob", "pw");
    // Only alice gets superuser; bob's reader role carries the single doc:read permission.
    jdbc.update("insert into user_roles values (?, ?), (?, ?)", "bob", "reader", "alice",
        "superuser");
    jdbc.update("insert into roles_permissions values (?, ?)", "reader", "doc:read");
  }

  ResultActions send(String url, String password) throws Exception {
    // Always logs in as alice; only the password varies.
    return mvc.perform(post(url).content("<lunaToken><username>alice</username><password>"
        + password + "</password></lunaToken>"));
  }

  ResultActions read(String url, String authc) throws Exception {
    // The header value is Base64 of "user:password".
    return mvc.perform(get(url).accept("application/xml")
        .header("Authc", Base64.encodeToString(authc.getBytes())));
  }

  @Test
  void authcLogsInOnlyWithTheRightPassword() throws Exception {
    send("/service/authc", "secret").andExpect(jsonPath("$.authenticated").value(true))
        .andExpect(jsonPath("$.user.username").value("alice"));
    send("/service/authc", "wrong").andExpect(jsonPath("$.authenticated").value(false));
  }

  @Test
  void userNeedsAnAuthcOfASuperUser() throws Exception {
    read("/service/bob", "alice:secret").andExpect(xpath("/user/credentialsId").number(2.0));
    // Reads with a wrong password, or by bob, who lacks superuser, are expected to return an empty
    // body.
    read("/service/bob", "alice:wrong").andExpect(content().string(""));
    read("/service/alice", "bob:pw").andExpect(content().string(""));
  }

  @Test
  void authzIsCachedUntilAPurge() throws Exception {
    read("/service/authz/bob", "alice:secret").andExpect(xpath("//roles").string("reader"))
        .andExpect(xpath("//permissions").string("doc:read"));
    // Changes the permission in the database behind the cached value.
    jdbc.update("update roles_permissions set permission = ?", "doc:write");
    // A purge sent with alice's wrong password must leave the cache intact, so the old permission
    // is still returned.
    send("/service/cache/authz/purge", "wrong");
    read("/service/authz/bob", "alice:secret").andExpect(xpath("//permissions").string("doc:read"));
    // With the right password the purge empties the cache, and the next read sees doc:write.
    send("/service/cache/authz/purge", "secret");
    read("/service/authz/bob", "alice:secret")
        .andExpect(xpath("//permissions").string("doc:write"));
  }
}
