package DrareMex;

/*
 * "DBInterface exceptions"
 */
class DBInterfaceExceptions extends Exception
{
}
