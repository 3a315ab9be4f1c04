-- Schema of the TrypanoCyc annotation database read by ReactionCommentCreator (MariaDB).
-- Load it into the database named in trypanocyc.db.url, e.g.: mariadb trypanocyc < trypanocyc.sql
-- Stage and compartment cells hold 0 (unknown), 1 (no) or 2 (yes).

CREATE TABLE IF NOT EXISTS trypuser (
	id INT NOT NULL PRIMARY KEY,
	name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS trypreaction (
	dbIdReaction VARCHAR(255) NOT NULL,
	txtComment TEXT,
	idUser INT,
	nameReaction VARCHAR(255),
	activeProcyclic INT NOT NULL DEFAULT 0,
	activeMetacyclic INT NOT NULL DEFAULT 0,
	activeSlender INT NOT NULL DEFAULT 0,
	activeStumpy INT NOT NULL DEFAULT 0,
	presentCytosol INT NOT NULL DEFAULT 0,
	presentMitochondrie INT NOT NULL DEFAULT 0,
	presentGlycosome INT NOT NULL DEFAULT 0,
	presentReticulum INT NOT NULL DEFAULT 0,
	presentLysosome INT NOT NULL DEFAULT 0,
	presentAcidocalcisome INT NOT NULL DEFAULT 0,
	presentNucleus INT NOT NULL DEFAULT 0,
	presentFlagellum INT NOT NULL DEFAULT 0,
	presentExtracellular INT NOT NULL DEFAULT 0,
	INDEX (dbIdReaction)
);
