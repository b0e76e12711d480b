/*
 * Public-field data holder for the template list. Every level is Serializable, so the whole tree
 * can be put in an Intent extra. Each Template carries a home page part (button texts) and a send
 * page part (title and hint).
 */
package com.wellara.duidui.common;

import java.io.Serializable;
import java.util.List;

/**
 * The message templates: the first one holds the home page texts, the second the send page texts.
 */
public class MessageResponse implements Serializable {
    public List<Template> templates;

    public static class Template implements Serializable {
        public HomePageContent home_page_content;
        public SendPageContent send_page_content;
    }

    public static class HomePageContent implements Serializable {
        public String send_button;
        public String to_receive_page;
    }

    public static class SendPageContent implements Serializable {
        public String title;
        public String hint;
    }
}
