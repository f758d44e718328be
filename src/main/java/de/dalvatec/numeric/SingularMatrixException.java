/*
 * Unchecked exception type that can be created with or without a detail message.
 */
package de.dalvatec.numeric;

public class SingularMatrixException extends RuntimeException
{

  public SingularMatrixException()
  {
    super();
  }

  public SingularMatrixException(final String message)
  {
    super(message);
  }

}
