/*
 * Starts the Spring Boot application from this package and registers a new
 * InMemoryAiMetaDataService as the context's IAiMetaDataService bean, so anything needing that
 * interface gets this instance.
 */
package com.ai.abc.studio;

import com.ai.abc.metadata.service.IAiMetaDataService;
import com.ai.abc.metadata.service.InMemoryAiMetaDataService;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class StudioApplication {

    public static void main(String[] args) {
        SpringApplication.run(StudioApplication.class, args);
    }

    @Bean
    public IAiMetaDataService aiMetaDataService() {
        return new InMemoryAiMetaDataService();
    }
}
