package com.pelnovel.quickkvpn.pojo;

import java.util.ArrayList;

/**
 * The server list as Gson reads it back from the "My_Cache_List" cache.
 */
public class model_from_api_pojo extends ArrayList<api_response_pojo> {
}
