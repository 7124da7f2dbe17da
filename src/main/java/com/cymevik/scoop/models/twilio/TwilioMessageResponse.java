/*
 * Data holder for a message send reply, with getStatusAsResult turning the status field into a
 * short label for display.
 */
package com.cymevik.scoop.models.twilio;

import java.util.Map;

@SuppressWarnings("ALL")
public class TwilioMessageResponse {

    public String status;
    int error_code;
    public String to;
    public String price_unit;
    public String date_created;
    public String from;
    double price;
    public String sid;
    public String num_segments;
    public String name;
    Map subresource_uris;
    public String uri;
    public String date_updated;
    public String num_media;
    public String date_sent;
    public String messaging_service_sid;
    public String api_version;
    public String body;
    public String account_sid;
    public String error_message;
    public String direction;

    public String getStatusAsResult() {
        try {
            // status is parsed as a number: a value outside 200 to 299, such as "404", gives
            // Failed, and a value inside that range gives the sent label.
            if (Integer.parseInt(this.status) > 299 || Integer.parseInt(this.status) < 200)
                return "Failed";
            return "Sent ✓";
        } catch (Exception e) {
            return "Sent ✓";
        }
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
