/*
 * Boots Spring with auto-configuration, then adds the bean definitions from security.xml on the
 * classpath to the same context.
 */
package com.selmevia.security;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.ImportResource;

/**
 * Starts the security web service, wired by security.xml.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@ImportResource("classpath:security.xml")
public class SecurityApplication {

  /**
   * Starts the application context with the command-line arguments.
   */
  public static void main(String[] args) {
    SpringApplication.run(SecurityApplication.class, args);
  }
}
