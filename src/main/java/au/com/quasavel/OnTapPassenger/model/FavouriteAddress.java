package au.com.quasavel.OnTapPassenger.model;

/**
 * An address the passenger saved as a favourite.
 */
public class FavouriteAddress extends Address
{
}
