/*
 * HTTP verbs handed to session request calls; logout sends POST.
 */
package com.lanvitia.user.protocol;

public enum HttpMethod {
    /** GET方法 */
    GET,

    /** POST方法 */
    POST
}
