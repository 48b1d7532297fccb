/*
 * Holds one int position set at construction; unlike most classes here, it is not Serializable.
 */
package org.cyvoza.vidanama.EventBusModel;

public class ChangePlayerFragment
{
    private int Position;

    public ChangePlayerFragment(int position)
    {
        Position = position;
    }

    public int getPosition()
    {
        return Position;
    }
}
