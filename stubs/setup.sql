-- Stand-in for the Oracle server: sets up the H2 database (Oracle mode) that the
-- program logs into. Run by stubs/start.sh as the owner CORPUS, who edits; GAST reads only.
CREATE SCHEMA IF NOT EXISTS CORPUS;
SET SCHEMA CORPUS;
RUNSCRIPT FROM 'src/main/sql/corpus.sql';
CREATE USER IF NOT EXISTS GAST PASSWORD 'gast';
GRANT SELECT ON SCHEMA CORPUS TO GAST;
