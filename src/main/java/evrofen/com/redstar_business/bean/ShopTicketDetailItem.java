/*
 * Ticket detail with the same fields and parsing as ShopTicketItem.
 */
package evrofen.com.redstar_business.bean;

import org.json.JSONObject;

public class ShopTicketDetailItem extends ShopTicketItem {

    public ShopTicketDetailItem(JSONObject jo) {
        super(jo);
    }

}
