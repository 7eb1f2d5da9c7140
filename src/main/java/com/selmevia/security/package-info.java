/**
 * Web service messages, bound by field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.selmevia.security;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
