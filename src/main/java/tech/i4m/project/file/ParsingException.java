/*
 * A checked exception that wraps the cause of a failed parse.
 */
package tech.i4m.project.file;

public class ParsingException extends Exception {

    public ParsingException(Throwable throwable) {
        super(throwable);
    }

}
