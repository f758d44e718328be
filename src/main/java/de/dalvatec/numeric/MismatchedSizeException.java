package de.dalvatec.numeric;

public class MismatchedSizeException extends RuntimeException
{
  /**
   * Serial version UID
   */
  private static final long serialVersionUID = -2303119791701298927L;

  /**
   * Plain constructor without details to the exception.
   */
  public MismatchedSizeException()
  {
    super();
  }

  /**
   * Constructor with reason given.
   * 
   * @param message An explanation of why this exception classs is thrown.
   */
  public MismatchedSizeException(final String message)
  {
    super(message);
  }

}
