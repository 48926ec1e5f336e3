package DrareMex;

/*
 * "PropertyHandling exceptions"
 */
class PropertyHandlingException extends Exception
{
}
