-- The example database for songs.txt; run it as the PostgreSQL superuser:
--   sudo -u postgres psql -f songs.sql
CREATE USER wfd WITH PASSWORD 'wfd';
CREATE DATABASE wfd OWNER wfd;
\connect wfd
SET ROLE wfd;
CREATE TABLE song (title varchar(40), genre varchar(20), tempo integer);
INSERT INTO song VALUES ('blue', 'jazz', 90), ('storm', 'rock', 180), ('quiet', 'jazz', NULL);
