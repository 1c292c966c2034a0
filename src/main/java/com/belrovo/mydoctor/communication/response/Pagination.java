package com.belrovo.mydoctor.communication.response;

/**
 * Page details of a consultation list. The list screen pages by asking for the next page until
 * one comes back empty, so no detail is read.
 */
public class Pagination {
}
