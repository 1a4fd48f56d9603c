/*
 * Builds a 200 response that carries the zip bytes as an octet-stream attachment under the given
 * file name, so browsers download it rather than display it.
 */
package com.ai.abc.studio.controller;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

class ZipResponse {

    private ZipResponse() {
    }

    static ResponseEntity<byte[]> of(String fileName, byte[] zip) {
        return ResponseEntity.ok()
            .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + fileName + "\"")
            .contentType(MediaType.APPLICATION_OCTET_STREAM)
            .body(zip);
    }
}
