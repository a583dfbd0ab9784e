// Stand-in for androsmex's CANSpecDO (a card's CAN with its holder), which no registry serves.
package de.tsenger.androsmex.data;

/** A card's CAN (card access number) with the name and NIF of its holder. */
public class CANSpecDO {
    private final String can;
    private final String userName;
    private final String userNif;

    public CANSpecDO(String can, String userName, String userNif) {
        this.can = can;
        this.userName = userName;
        this.userNif = userNif;
    }

    public String getCanNumber() {
        return can;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserNif() {
        return userNif;
    }
}
