// Stand-in for Umeng's UpdateResponse (com.umeng.update, an outside SDK no registry serves): the details
// of a newer version; the stand-in never has one, so listeners get null.
package com.umeng.update;

public class UpdateResponse {
}
