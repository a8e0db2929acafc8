-- bundled database: schema and settings (filled by the data-layer issue)
CREATE TABLE android_metadata (locale TEXT);
