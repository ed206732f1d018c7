/*
 * Declares an empty class with no fields, methods or configuration values.
 */
package module.com.config;

public class Config {
}
