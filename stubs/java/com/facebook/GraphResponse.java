package com.facebook;

/** Stand-in for a Graph API response; nothing reads it. */
public class GraphResponse {
    GraphResponse() {
    }
}
