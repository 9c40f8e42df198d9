/*
 * A checked exception that carries no message or cause.
 */
package jp.co.calrolio.esalon.world.composite;

public class LoadException extends Exception {
    public LoadException() {
    }
}
